/* Stand-in for the ad controller library's error. */
package com.library.ads.controller.error;

public class ControllerException extends Exception {
}
