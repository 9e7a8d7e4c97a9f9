/* Stand-in for ShareSDK's Platform with its nested ShareParams: only the types a share customizer names. */
package cn.sharesdk.framework;

public class Platform {

	/** The parameters of one share to this platform. */
	public static class ShareParams {
	}
}
