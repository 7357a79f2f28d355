/*
 * A method annotation, kept at runtime, whose int value names the method to call once the
 * permissions have been granted.
 */
package com.obmenia.sdk.utils.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
  /**
   * 获取权限后调用的方法的标识
   */
  int value();
}
