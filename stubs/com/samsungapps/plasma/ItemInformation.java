// Stand-in for Samsung Apps' Plasma SDK: an item on sale (this stand-in never lists any).
package com.samsungapps.plasma;

public class ItemInformation {
}
