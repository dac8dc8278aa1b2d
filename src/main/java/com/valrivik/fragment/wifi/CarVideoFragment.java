/*
 * Supplies the listing URL for the shared paging flow: it requests the DCIM root on port 8090, at
 * the current page index.
 */
package com.valrivik.fragment.wifi;

public class CarVideoFragment extends WifiConnectFragment
{
	/*=======================================================================================================*/

	@Override
	protected String getResUrl()
	{
		return "http://" + ipHost + ":" + 8090 + "/DCIM/?index=" + pageNo;
	}


	/*=======================================================================================================*/

}
