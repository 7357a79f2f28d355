package com.obmenia.sdk.model;

/**
 * Reply of the third-party (QQ/WeChat) login; same shape as LoginReturn.
 */
public class ThirdLogin extends LoginReturn {
}
