// Stand-in for the update-check service (like an app store): details of a newer version.
// The stand-in never has one, so no instance is ever made.
package com.umeng.update;

public class UpdateResponse {
}
