package com.creatreal.service;

import android.content.Context;
import android.content.pm.PackageManager;

import com.rennevia.goldrusha.BuildConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device and package queries for the SDK wrapper.
 */
public class SysTools {

	/**
	 * The first non-loopback IPv4 address of this device's network interfaces, or null if there
	 * is none.
	 */
	public static String getHostIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// Loopback and IPv6 addresses are skipped. Which address wins follows the
					// enumeration order, so with two networks up either may be returned.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String GetPackageName() {
		// Fixed at build time from BuildConfig, not read from the running context.
		return BuildConfig.APPLICATION_ID;
	}

	/**
	 * Whether the package manager knows the package, that is whether the app is installed.
	 */
	public static boolean isAppInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
