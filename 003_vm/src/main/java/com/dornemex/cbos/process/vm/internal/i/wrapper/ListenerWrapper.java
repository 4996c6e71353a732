package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.bos.util.rpc.ObjectFactory;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.plugin.Listener;

import java.lang.reflect.Method;

public abstract class ListenerWrapper<E extends VariableScopeImpl<E>> extends Wrapper<E, Listener<ExecutionImpl<E>>> {

	public ListenerWrapper(Event<?> e, Listener<ExecutionImpl<E>> plugin, FlowImpl flow) {
		// Label is the event base plus the listener's index in the flow plus PLUGIN_OFFSET (40000).
		// Example: base 100, index 2 gives 40102.
		super(e.getBaseAddress() + flow.getListenerIndex(plugin) + PLUGIN_OFFSET, plugin);
	}
	
	public ListenerWrapper(Listener<ExecutionImpl<E>> plugin, FlowImpl flow) {
		// Label is the listener's index in the flow plus PLUGIN_OFFSET, so each listener keeps its
		// own.
		super(PLUGIN_OFFSET + flow.getListenerIndex(plugin), plugin);
	}
	
	@Override
	public int invoke(ExecutionImpl<E> e) throws Exception {
		Class<?> cls = getClass();
		Class<?>[] types = {ExecutionImpl.class};

		// getDeclaredMethod finds only a method declared on the concrete class itself. Every
		// subclass must therefore declare execute(ExecutionImpl), or this throws
		// NoSuchMethodException.
		Method method = cls.getDeclaredMethod("execute", types);
		// Needed because execute is protected.
		method.setAccessible(true);
		ObjectFactory.invokeRequired(this, method, new Object[]{e});
		return 1;
	}
	
	protected abstract void execute(ExecutionImpl<E> e) throws Exception;
	
	@Override
	public String toString() {
		Listener<?> plugin = getPlugin();
		String id = plugin.getId();
		if (id == null) {
			// Falls back to the plugin's class name when the listener has no id.
			id = getPlugin().getClass().getSimpleName();
		}
		return "listener(" + id + ")";
	}

}
