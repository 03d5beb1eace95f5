// Stand-in for the share SDK's Platform, the share target named in its callbacks.
package cn.sharesdk.framework;

public class Platform {
}
