/*
 * Remote operations that empty a named cache or drop one key from it.
 */
package com.dornemex.cbos.process.vm.utils.rpcgroup;

import com.dornemex.bos.orm.IORMModel;

public interface IRPCInvoker extends IORMModel {
	boolean clearCache(String namespace);
	boolean removeCache(String namespace, String key);
}
