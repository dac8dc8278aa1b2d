/*
 * Plain holder of a target fragment, its name, class and passed data; the name defaults to empty.
 */
package com.valrivik.fragment.lifecycle;

import com.valrivik.fragment.base.OrangeFragment;

public class FragmentParam {

    public OrangeFragment to;
    public String fragmentName="";
    public Object data;
    public Class<?> cls;
}
