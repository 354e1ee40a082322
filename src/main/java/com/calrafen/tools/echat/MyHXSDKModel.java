/*
 * Supplies a model subclass that reports debug mode on and sandbox mode off, and passes the
 * context to its parent.
 */
package com.calrafen.tools.echat;

import android.content.Context;

import com.calrafen.tools.echat.model.DefaultHXSDKModel;

public class MyHXSDKModel extends DefaultHXSDKModel{

	
	public MyHXSDKModel(Context ctx) {
		super(ctx);
	}

	@Override
	public boolean isDebugMode() {
		return true;
	}

	@Override
	public boolean isSandboxMode() {
		return false;
	}

}
