// Stand-in for Baidu's location SDK class, which the app only declares as a field.
package com.baidu.location;

public class BDLocation {
}
