package com.baidu.gamesdk;

/**
 * SDK回调接口，游戏实现此接口接收各接口的结果
 *
 * @param <T> 附加数据类型
 */
public interface IResponse<T> {

	/**
	 * @param resultCode 结果码，0为成功
	 * @param resultDesc 结果描述
	 * @param extraData  附加数据
	 */
	void onResponse(int resultCode, String resultDesc, T extraData);
}
