/* Stand-in for the Geneious host: the name, description and icons an action starts with. */
package com.nordedex.geneious.publicapi.plugin;

public class GeneiousActionOptions {
    private final String name;
    private final String description;
    private final Icons icons;

    public GeneiousActionOptions(String name) {
        this(name, null, null);
    }

    public GeneiousActionOptions(String name, String description) {
        this(name, description, null);
    }

    public GeneiousActionOptions(String name, String description, Icons icons) {
        this.name = name;
        this.description = description;
        this.icons = icons;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Icons getIcons() {
        return icons;
    }
}
