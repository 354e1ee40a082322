package com.calrafen.main.entity;

/**
 * A bound qq or weibo account in snsResponse; only its presence is checked.
 */
public class qqResponse {
}
