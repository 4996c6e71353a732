/*
 * Graph vertex holding its incoming and outgoing edge lists, its start and end flags, and the two
 * breadth-first distances Graph computes for it.
 */
package com.dornemex.cbos.process.vm.internal.m.a;

import java.util.ArrayList;

/**
 * 顶点
 */
public class Vertex{
    private ArrayList<Edge> outGoing = new ArrayList<Edge>();
    private ArrayList<Edge> inComing = new ArrayList<Edge>();
    
    private String name;
    
    private int id;
    
    /**
     * Both flags begin true. The Edge constructor clears end on its source and start on its
     * target, and Graph then overwrites both from the node flags.
     */
    private boolean end = true;
    
    private boolean start = true;
    
    /**
     * Integer.MAX_VALUE means the breadth-first pass never reached this vertex, which ranks it
     * farthest when Graph picks a cycle vertex.
     */
    private int distanceFromStart = Integer.MAX_VALUE;
    
    private int distanceToEnd = Integer.MAX_VALUE;
    
    public int getDistanceFromStart() {
		return distanceFromStart;
	}

	public int getDistanceToEnd() {
		return distanceToEnd;
	}

	public void setDistanceFromStart(int distanceFromStart) {
		this.distanceFromStart = distanceFromStart;
	}

	public void setDistanceToEnd(int distanceToEnd) {
		this.distanceToEnd = distanceToEnd;
	}

	boolean isEnd() {
		return end;
	}
	
	boolean isStart() {
		return start;
	}
    
    public Vertex(int id, String name) {
    	this.name = name;
    	this.id = id;
    }
    

	public void setEnd(boolean end) {
		this.end = end;
	}
	
	public void setStart(boolean start) {
		this.start = start;
	}

	@Override
    public String toString() {
		if(start)
			return "^" + name + " -> " + outGoing.toString();
		else
			return name + " -> " + outGoing.toString();
    }
    ArrayList<Edge> inComing(){
        return inComing;
    }
    
    ArrayList<Edge> outGoing(){
        return outGoing;
    }
    
    String name() {
    	return name;
    }
    
    /**
     * Index into Graph's per-vertex boolean arrays.
     */
    int id() {
    	return id;
    }
}
