// Stand-in for Fast Android Networking's request priority; every request here runs alike.
package com.androidnetworking.common;

public enum Priority { HIGH }
