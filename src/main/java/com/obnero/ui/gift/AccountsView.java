/*
 * Behaves exactly as GiftView, adding no members of its own.
 */
package com.obnero.ui.gift;

public class AccountsView extends GiftView {}
