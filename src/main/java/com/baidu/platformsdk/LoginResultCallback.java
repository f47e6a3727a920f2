package com.baidu.platformsdk;

import com.baidu.platformsdk.pay.order.PayOrder;

/**
 * Maps title to orderId, totalAmount to timestamp and createTime to description. Status 0, 1 and 2
 * become FIRST, SECOND and THIRD; any other status stays NONE. Null data gives a null record,
 * and a null callback is skipped.
 */
final class LoginResultCallback implements ICallback
{
	final ICallback callback;
	final AccountManager manager;

	LoginResultCallback(AccountManager tar, ICallback src)
	{
		this.manager = tar;
		this.callback = src;
	}

	public final void onCallback(int code, String msg, Object data)
	{
		PayOrder temp = (PayOrder)data;
		PayRecord realData = null;
		if (temp != null)
		{
			realData = new PayRecord();
			realData.orderId = temp.cooperatorOrderSerial;
			realData.timestamp = temp.totalAmount;
			realData.description = temp.statusMsg;
			int status = PayRecord.RecordType.NONE;
			switch (temp.status)
			{
			case 0: 
				status = PayRecord.RecordType.FIRST;
				break;
			case 1: 
				status = PayRecord.RecordType.SECOND;
				break;
			case 2: 
				status = PayRecord.RecordType.THIRD;
			}
			realData.type = status;
		}
		if (this.callback != null) {
			this.callback.onCallback(code, msg, realData);
		}
	}
}
