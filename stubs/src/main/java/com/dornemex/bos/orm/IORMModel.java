package com.dornemex.bos.orm;

/**
 * Stand-in for the platform's ORM model interface: a model hands out the interface asked for.
 */
public interface IORMModel {

	IORMModel queryInterface(Class type) throws ORMCoreException;
}
