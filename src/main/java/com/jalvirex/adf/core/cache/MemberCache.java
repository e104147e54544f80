package com.jalvirex.adf.core.cache;

/**
 * 内存缓存
 */
public class MemberCache {
}
