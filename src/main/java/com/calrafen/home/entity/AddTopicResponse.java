/*
 * Adds nothing to the base string response and only gives it a distinct type.
 */
package com.calrafen.home.entity;

import com.calrafen.main.entity.BaseStringResponse;

public class AddTopicResponse extends BaseStringResponse {
}
