/*
 * Declares three relush overloads through which an implementer is handed fresh data: string tags,
 * a LineInfo or a LocationData.
 */
package com.veltedor.btlinker;

import com.baidu.mapapi.map.LocationData;

public interface ReflushInter {
	public void relush(String... type);

	public void relush(LineInfo info);

	public void relush(LocationData locationData);
}
