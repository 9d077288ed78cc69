/*
 * Shared sort-order codes, 1 to 4, inherited by the network interfaces.
 */
package com.obnero.netInterface;

public interface BaseInterface {
	int SORT_NEW = 1;
	int SORT_HOT = 2;
	int SORT_COMPETITIVE = 3;
	int SORT_NETGAME = 4;
}
