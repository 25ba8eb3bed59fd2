/*
 * Callback that DrawerClickListener invokes with the position of the clicked drawer row.
 */
package com.nortario.apps.mm;

public interface OnDrawerItemClickListener {
	public void onItemClick(int position);
}
