/*
 * Declares the single method through which a LifeCycleComponent is registered with a container.
 */
package com.valrivik.fragment.lifecycle;

public interface IComponentContainer {

    void addComponent(LifeCycleComponent component);

}
