/*
 * Supplies the listing URL for the shared paging flow: it requests the CAPTURE folder under DCIM
 * on port 8090, at the current page index.
 */
package com.valrivik.fragment.wifi;

public class CatchVideoFragment extends WifiConnectFragment
{

	/*=======================================================================================================*/

	@Override
	protected String getResUrl()
	{
		return "http://" + ipHost + ":" + 8090 + "/DCIM/CAPTURE/?index=" + pageNo;
	}



	/*=======================================================================================================*/

}
