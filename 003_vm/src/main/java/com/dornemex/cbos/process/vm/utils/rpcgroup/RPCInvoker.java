/*
 * Clears or removes entries only in the local part of the GroupCache found by namespace. Each
 * method returns false when no cache has that namespace. queryInterface returns this object for
 * any requested type.
 */
package com.dornemex.cbos.process.vm.utils.rpcgroup;

import com.dornemex.bos.orm.IORMModel;
import com.dornemex.bos.orm.ORMCoreException;
import com.dornemex.cbos.process.vm.utils.cache.GroupCache;

public class RPCInvoker implements IRPCInvoker, IORMModel {
	@Override
	public IORMModel queryInterface(Class type) throws ORMCoreException {
		return this;
	}

	@Override
	public boolean clearCache(String namespace) {
		GroupCache cache = GroupCache.getCache(namespace);
		if (cache != null) {
			cache.getLocal().clear();
			return true;
		}
		return false;
	}

	@Override
	public boolean removeCache(String namespace, String key) {
		GroupCache cache = GroupCache.getCache(namespace);
		if (cache != null) {
			cache.getLocal().remove(key);
			return true;
		}
		return false;
	}
}
