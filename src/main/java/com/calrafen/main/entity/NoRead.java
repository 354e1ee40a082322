package com.calrafen.main.entity;

/**
 * Result of NoReadResponse; the app reads no member of it.
 */
public class NoRead {
}
