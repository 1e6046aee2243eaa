package com.dravalix.seaweed;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Holds the custom permission string used to tag push messages.
   */
  public static final class permission {
    /**
     * 自定义推送消息标识 
     */
    public static final String JPUSH_MESSAGE = "com.dravalix.seaweed.permission.JPUSH_MESSAGE";
  }
}
