/*
 * Builds a directed graph from a parent node's children and their outgoing transitions, decides
 * which transitions close cycles, and marks those as backward on the flow. The constructor runs in
 * a fixed order. init creates vertices and edges, and wfs and bwfs compute breadth-first distances
 * from start vertices and to end vertices. Repeated dfs rounds each break one cycle by flagging
 * edges backward, and dfs2 clears the flag on edges of paths found to reach an end. updateFlow
 * then copies the result onto the TransitionImpl objects, and the query methods walk the finished
 * edges, most skipping backward ones.
 */
package com.dornemex.cbos.process.vm.internal.m.a;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 尝试为图添加开始与结束，如果存在环，那么则另外计算逆行至迁移
 */
public class Graph{
    
    /**
     * Ordered as the children were given; each Vertex id is its index here, and that id indexes
     * every per-vertex boolean array below.
     */
    private LinkedHashMap<String,Vertex> nodes = new LinkedHashMap<String,Vertex>();
    
    /**
     * Start vertices as set by the node flags at build time; vertices made start later by
     * setBackward are not added.
     */
    private ArrayList<Vertex> starts;
    
    public Graph(NodeImpl parent) { //视子类为节点，而不是流程。
    	init(parent);
        wfs();//至开始距离
        bwfs();//至结束距离
        while(true){
        	// 查找环，并将选中顶点在环内的出边标为逆行，直到不再有环。
            Vertex backwardVertex = dfs();
            if(backwardVertex == null)break;
        }
        dfs2();
        
        updateFlow(parent);
    }
    
    public Set<String> getBackwardEdges(){
    	Set<String> edges = new HashSet<String>();
    	for(Vertex v : nodes.values()){
    		for (Edge e : v.outGoing()) {
    			if(e.isBackward()){
    				edges.add(e.getFrom().name() + "->" + e.getTo().name());
    			}
    		}
    	}
    	return edges;
    }

	/**
	 * Transitions are matched to backward edges by target id, so every transition from this node
	 * to such a target is marked.
	 */
	private void updateFlow(NodeImpl parent) {
		FlowImpl flow = parent.getFlow();
    	for(Vertex v : nodes.values()){
    		HashSet<String> backwards = new HashSet<String>();
    		for (Edge e : v.outGoing()) {
    			if(e.isBackward()){
    				backwards.add(e.getTo().name());
    			}
    		}
    		for(TransitionImpl t : flow.getNode(v.name()).getOutGoing()){
    			if(backwards.contains(t.getTarget().getId())){
    				t.setBackward();
    			}
    		}
    	}
	}
    
    /**
     * Follows only non-backward edges; a vertex reaches itself even when it has no edges.
     */
    public boolean reach(String from,String to){
        boolean[] visited = new boolean[nodes.size()];
        Vertex start = nodes.get(from);
        Vertex end = nodes.get(to);
        return reach(start, end, visited);
    }
    
    /**
     * An unknown name gives null, and the vertex itself appears only when a non-backward path
     * leads back to it.
     */
    public Set<String> findPriors(String to){
    	Vertex target = nodes.get(to);
    	if(target == null)return null;
    	HashSet<String> priors = new HashSet<String>(nodes.size());
    	findPriors(target, priors);
    	return priors;
    }
    
    public Set<String> findNexts(String from){
    	Vertex source = nodes.get(from);
    	if(source == null)return null;
    	HashSet<String> nexts = new HashSet<String>(nodes.size());
    	findNexts(source, nexts);
    	return nexts;
    }
    
    private void findNexts(Vertex source, HashSet<String> nexts) {
    	for (Edge e : source.outGoing()) {
			if(e.isBackward())continue;//是回环弧则不作为它的后续节点。
    		Vertex to = e.getTo();
			if(nexts.add(to.name())){
    			findNexts(to,nexts);
    		}
		}
	}

	private void findPriors(Vertex target, HashSet<String> priors) {
		for (Edge e : target.inComing()) {
			if(e.isBackward())continue;//是回环弧则不作为它的前置节点。
    		Vertex from = e.getFrom();
			if(priors.add(from.name())){
    			findPriors(from,priors);
    		}
		}
	}

	/**
	 * Unlike findPriors, this also follows backward edges, so it collects every vertex from which
	 * the target can be reached at all.
	 */
	public Set<String> findAllPriors(String target) {
        Set<String> priors = new HashSet<String>();
        findAllPriors(target, priors);
        return priors;
    }
    private void findAllPriors(String target, Set<String> priors) {
        Vertex to = nodes.get(target);
        for(Edge e : to.inComing()){
            Vertex from = e.getFrom();
            String id = from.name();
            if(!priors.contains(id)){
                priors.add(id);
                findAllPriors(id, priors);
            }
        }
    }
    public Set<String> findAllPosts(String source) {
        Set<String> posts = new HashSet<String>();
        findPosts(source, posts);
        return posts;
    }
    /**
     * Adds every vertex reachable over non-backward edges to posts; the source name must be in the
     * graph.
     */
    public void findPosts(String source, Set<String> posts) {
        Vertex from = nodes.get(source);
        for(Edge e : from.outGoing()){
            if(e.isBackward())//如果是逆行是不处理的。
            	continue;
            Vertex to = e.getTo();
            String id = to.name();
            if(!posts.contains(id)){
                posts.add(id);
                findPosts(id, posts);
            }
        }
    }
    
    private boolean reach(Vertex start, Vertex end, boolean[] visited) {
        if(start == end)
            return true;
        visited[start.id()] = true;
        for(Edge e : start.outGoing()){
            if(!e.isBackward() && !visited[e.getTo().id()] && reach(e.getTo(), end, visited))
                return true;
        }
        return false;
    }
    
    private void init(NodeImpl parent){
    	List<NodeImpl> nodes = parent.getChildren();
    	String[] names = new String[nodes.size()];
    	boolean[] start = new boolean[nodes.size()];
    	boolean[] end = new boolean[nodes.size()];
    	String[][] trans = new String[nodes.size()][];
    	for(int i = 0; i < nodes.size(); i++){
    		NodeImpl n = nodes.get(i);
    		String id = n.getId();
    		names[i] = id;
    		start[i] = n.isStart();
    		end[i] = n.isEnd();
    		List<TransitionImpl> transIs = n.getOutGoing();
    		String[] outGoing = new String[transIs.size()];
    		for(int j = 0; j < transIs.size(); j++){
    			outGoing[j] = transIs.get(j).getTarget().getId();
    		}
    		trans[i] = outGoing;
    	}
    	init(names, start, end, trans);
    }
    
    /**
     * 初始化图
     * @param nodeNames 节点名称
     * @param start 各节点是否为开始节点
     * @param end 各节点是否为结束节点
     * @param trans 各节点出边的目标节点名称
     */
    private void init(String[] nodeNames,boolean[] start,boolean[] end,String[][] trans){
    	for(int i = 0; i < nodeNames.length; i++){
    		nodes.put(nodeNames[i], new Vertex(i,nodeNames[i]));
    	}
        for(int j = 0; j < trans.length; j++){
        	String from = nodeNames[j];
        	for(String to : trans[j]){
        		// Self-loops are dropped, so a transition from a node to itself never becomes an
        		// edge or a backward mark.
        		if(!from.equals(to))
        			new Edge(nodes.get(from), nodes.get(to));//表示从"from"节点到"to"节点存在一条有向边
        	}
        }
        
        starts = new ArrayList<Vertex>(4);
        // These flags overwrite the ones the Edge constructor cleared, so start and end come only
        // from the node flags.
        for(int i = 0; i < nodeNames.length; i++){
        	Vertex v = nodes.get(nodeNames[i]);
        	v.setEnd(end[i]);
        	v.setStart(start[i]);
        	if(v.isStart())
        		starts.add(v);
        }
    }
    
    private Vertex dfs(){
        boolean[] visited = new boolean[nodes.size()];
        boolean[] cycle = new boolean[nodes.size()];//路径上是否存在着环
        Vertex[] stack = new Vertex[nodes.size()];
        boolean[] visitedStack = new boolean[nodes.size()];
        for(Vertex v : nodes.values()){
        	if(v.isStart())
        		dfs(v, visited, cycle, stack, visitedStack, 0);
        }
        return takeCycleVertex(cycle);
    }

	/**
	 * Among flagged vertices with an edge to an unflagged vertex, picks the one farthest from a
	 * start, breaking ties by the smaller distance to an end. It then flags that vertex's edges
	 * into flagged vertices as backward. Example: start -> A -> B -> A with B -> end flags start,
	 * A and B. Only B has an exit edge, so B -> A becomes backward and A becomes a start.
	 */
	private Vertex takeCycleVertex(boolean[] cycle) {
		Vertex selected = null;
        for(Vertex v : nodes.values()){
        	if(cycle[v.id()]){
        		//选择出环中的顶点，要求至少有一条出边离开环
        		boolean hasExits = false;
        		for (Edge e : v.outGoing()) {
					if(!cycle[e.getTo().id()])
						hasExits = true;
				}
        		if(hasExits){
        			if(selected == null){
        				selected = v;
        				continue;
        			}
        			int a = v.getDistanceFromStart();
        			int b = selected.getDistanceFromStart();
        			if(a > b || (a == b && v.getDistanceToEnd() < selected.getDistanceToEnd())){
        				selected = v;
        			}
        		}
        	}
        }
        if(selected != null){
	        for(Edge e : selected.outGoing()){
	        	if(cycle[e.getTo().id()])
	        		e.setBackward();//确定至目标节点的一定是环
	        }
        }
        return selected;
	}
    
    /**
     * visited keeps a vertex from being expanded twice in one round, while visitedStack marks the
     * vertices on the current recursion path. Meeting a path vertex again flags the stack from the
     * top down to that vertex as a cycle.
     */
    private void dfs(Vertex v, boolean[] visited, boolean[] cycle, Vertex[] stack, boolean[] visitedStack, int depth) {
        if(visited[v.id()]){
        	if(visitedStack[v.id()])//如果是重复访问的，那么它之前的就构成了环路。
        		for(int i = depth - 1; i >= 0; i--){//构造环路上的元素
        			cycle[stack[i].id()] = true;
        			if(stack[i] == v)
        				return;
        		}
        	return;
        }
        visitedStack[v.id()] = true;
        visited[v.id()] = true;//当前节点处理过了，则不需要再处理
        stack[depth++] = v;
        for(Edge e : v.outGoing()){
        	if(e.isBackward())continue;//跳过已经为回滚的边
        	Vertex to = e.getTo();
            dfs(to, visited, cycle, stack, visitedStack, depth);
            // The flag spreads back through every vertex on the path that leads into a flagged
            // vertex, starts included, so a flag means on a cycle or leading into one.
            if(cycle[to.id()]){
            	//到达的节点在环路上，则当前节点也标记为环路。
            	cycle[v.id()] = true;
            }
        }
        visitedStack[v.id()] = false;
    }
    
    /**
     * Breadth-first from all start vertices over every edge; this runs before any edge is
     * backward, and vertices never reached keep Integer.MAX_VALUE.
     */
    private void wfs(){
    	boolean[] visited = new boolean[nodes.size()];
    	LinkedList<Vertex> queue = new LinkedList<Vertex>();
        for(Vertex v : nodes.values()){
        	if(v.isStart()){
        		v.setDistanceFromStart(0);
        		queue.add(v);
        		visited[v.id()] = true;
        	}
        }
        
        while(queue.size() > 0){
        	Vertex v = queue.removeFirst();
        	int distance = v.getDistanceFromStart() + 1;
        	for(Edge e : v.outGoing()){
        		Vertex to = e.getTo();
        		if(!visited[to.id()]){
        			visited[to.id()] = true;
        			to.setDistanceFromStart(distance);
        			queue.addLast(to);
        		}
        	}
        }
    }
    
    /**
     * The same walk run backwards over incoming edges from all end vertices, giving each vertex
     * its hop count to the nearest end.
     */
    private void bwfs(){
    	boolean[] visited = new boolean[nodes.size()];
    	LinkedList<Vertex> queue = new LinkedList<Vertex>();
        for(Vertex v : nodes.values()){
        	if(v.isEnd()){
        		v.setDistanceToEnd(0);
        		queue.add(v);
        		visited[v.id()] = true;
        	}
        }
        
        while(queue.size() > 0){
        	Vertex v = queue.removeFirst();
        	int distance = v.getDistanceToEnd() + 1;//至结束的距离
        	for(Edge e : v.inComing()){
        		Vertex from = e.getFrom();
        		if(!visited[from.id()]){
        			visited[from.id()] = true;
        			from.setDistanceToEnd(distance);
        			queue.addLast(from);
        		}
        	}
        }
    }
    
    @Override
    public String toString() {
    	return nodes.values().toString();
    }
    
    //-----------------------------------------------------
    
    private void dfs2(){
    	// Walks every edge, backward ones included, from the build-time starts. forward marks
    	// vertices known to reach an end vertex, and reaching one clears the backward flag on
    	// every edge of the current path.
    	boolean[] visited = new boolean[nodes.size()];
    	boolean[] forward = new boolean[nodes.size()];
    	HashSet<Vertex> vertexStack = new HashSet<Vertex>();
    	HashSet<Edge> edgeStack = new HashSet<Edge>();
        for(Vertex v : starts){//从所有开始的节点开始搜索。
        	dfs2(v, visited, forward, vertexStack, edgeStack);
        }
    }
    
    private void dfs2(Vertex v, boolean[] visited, boolean[] forward, HashSet<Vertex> vertexStack, HashSet<Edge> edgeStack) {
    	int index = v.id();
    	checkEnd(v, visited, forward, index);
        // checkEnd has just marked an end vertex visited, so every arrival at an end lands here
        // and triggers the path scan.
        if(visited[index]){//已经访问过的，则要考虑结束，设置以后回头可达，则要取消回头。
        	scanVisitedPath(v, forward, vertexStack, edgeStack, index);
            return;//不进行继续链接访问，因为会造成死循环。
        }
        visited[index] = true;//当前节点处理过了，则不需要再处理
        vertexStack.add(v);//进入路径
        for(Edge e : v.outGoing()){//对所有边进行遍历。
        	edgeStack.add(e);//边也进入
        	dfs2(e.getTo(), visited, forward, vertexStack, edgeStack);
        	edgeStack.remove(e);//边弹出
        }
        vertexStack.remove(v);//弹出。
        
    }

	/**
	 * 扫描路径，检查是否能抵达end，如果能，那么取消该路径回边。
	 *  
	 * @param v 将从该节点开始扫描
	 */
	private void scanVisitedPath(Vertex v, boolean[] forward,
			HashSet<Vertex> vertexStack, HashSet<Edge> edgeStack, int index) {
		// A vertex already on the current path is a cycle revisit and is ignored; only a
		// cross-path arrival at a forward vertex spreads reachability. The sets hold the whole
		// current path, so each vertex and edge on it is updated.
		if(!vertexStack.contains(v)){//如果该节点没有入栈，则是一个跨路径扫描。继续验证；在路径栈中的则忽略。
    		if(forward[index]){//如果该节点是回头可达的，
    			for(Vertex s : vertexStack){//则当前路径所有点是可达的。
    				forward[s.id()] = true;
    			}
    			for(Edge e : edgeStack){//当前路径的边也是可达的。
    				e.setNotBackward();
    			}
    		}
    	}
	}

	private void checkEnd(Vertex v, boolean[] visited, boolean[] forward,
			int index) {
		if(v.isEnd()){
    		visited[index] = true;//自身已经扫描
    		forward[index] = true;//可达结束
    	}
	}

}
