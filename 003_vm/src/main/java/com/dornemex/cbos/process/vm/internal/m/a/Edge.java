/*
 * Directed edge that registers itself with both of its vertices when built and can be flagged as
 * backward, meaning it closes a cycle.
 */
package com.dornemex.cbos.process.vm.internal.m.a;

/**
 * 路径对象
 */
class Edge{
    private Vertex from;
    private Vertex to;
    
    private boolean backward;//手动设置为了逆向。
    
    public Edge(Vertex from, Vertex to){
    	
    	this.from = from;
    	this.to = to;
        from.outGoing().add(this);
        //有出边的节点不是结束节点，有入边的节点不是开始节点
        from.setEnd(false);
        to.inComing().add(this);
        to.setStart(false);
    }
    
    @Override
    public String toString() {
    	if(backward){
    		return to.name()+"*";
    	}
        return to.name();
    }

	public boolean isBackward() {
		return backward;
	}
	
	/**
	 * Flagging an edge backward makes its target a start vertex again, so later cycle searches in
	 * Graph also begin there.
	 */
	public void setBackward() {
		backward = true;
		getTo().setStart(true);
	}
	public void setNotBackward() {
		backward = false;
	}

	public Vertex getFrom() {
		return from;
	}

	public Vertex getTo() {
		return to;
	}
}
