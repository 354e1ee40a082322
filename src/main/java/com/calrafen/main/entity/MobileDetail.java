package com.calrafen.main.entity;

/**
 * Result of MobileResponse; the app reads no member of it.
 */
public class MobileDetail {
}
