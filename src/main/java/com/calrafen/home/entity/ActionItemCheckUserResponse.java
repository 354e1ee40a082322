/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.calrafen.home.entity;

public class ActionItemCheckUserResponse{}
