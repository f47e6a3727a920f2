/*
 * Mutable pair with public fields; the request classes write their result text into first. equals
 * and hashCode call first and second directly, so both must be non-null when a pair is compared or
 * hashed.
 */
package com.baidu.platformsdk.config;

public final class Pair2<First, Second> {
    public First first;
    public Second second;

    public Pair2(First first, Second second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pair2)) {
            return false;
        }
        Pair2 other;
        try {
            other = (Pair2) o;
        } catch (ClassCastException e) {
            return false;
        }
        if (!this.first.equals(other.first)) {
            return false;
        }
        if (this.second.equals(other.second)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // For example, with first hashing to 1 and second to 2, the result is (1 + 527) * 31 + 2 =
        // 16370.
        return (this.first.hashCode() + 527) * 31 + this.second.hashCode();
    }
}
