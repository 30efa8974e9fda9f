/*
 * Holds a controller's fixed device id and an InputDevice that can be attached or replaced later;
 * the device stays null until setDevice is called.
 */
package com.zensarel.game.controller;

import android.view.InputDevice;

public class ControllerDevice
{
	private final int deviceId;
	private InputDevice device;
	
	public ControllerDevice(int deviceId)
	{
		this.deviceId = deviceId;
	}
		
	public int getDeviceId()
	{
		return deviceId;
	}

	public InputDevice getDevice()
	{
		return device;
	}

	public void setDevice(InputDevice device)
	{
		this.device = device;
	}
}
