/*
 * Supplies the listing URL for the shared paging flow: it requests the LOCK folder under DCIM on
 * port 8090, at the current page index.
 */
package com.valrivik.fragment.wifi;

public class CarLockedFragment extends WifiConnectFragment
{
	/*=======================================================================================================*/

	@Override
	protected String getResUrl()
	{
		return "http://" + ipHost + ":" + 8090 + "/DCIM/LOCK/?index=" + pageNo;
	}


	/*=======================================================================================================*/

}
