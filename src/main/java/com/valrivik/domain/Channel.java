package com.valrivik.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A category code and name with its list of ContentResourcesData items.
 */
public class Channel {
    public String categoryName = "";
    public String categoryCode = "";
    public List<ContentResourcesData> contentResources = new ArrayList<>();
}
