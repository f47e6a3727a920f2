/*
 * Stand-in for the vendor's passport SDK (com.baidu.sapi2): options of a social sign-in.
 */
package com.baidu.sapi2.dto;

import com.baidu.sapi2.utils.enums.SocialType;

public class WebSocialLoginDTO {
    public SocialType socialType;
}
