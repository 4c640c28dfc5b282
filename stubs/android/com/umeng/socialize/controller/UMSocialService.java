package com.umeng.socialize.controller;

/**
 * Stand-in for Umeng's share service.
 */
public class UMSocialService {
}
