/*
 * Plain holder for the fields that OperationRequest parses from a successful response.
 */
package com.baidu.platform.model;

public final class OperationInfo
{
    public String operateUrl;
    public int landscapeFlag;
    public String announceUrl;
    public int unRead;
}
