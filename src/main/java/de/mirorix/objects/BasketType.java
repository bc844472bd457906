/*
 * Maps each basket kind to the lowercase id string the API uses. getId gives that string, while
 * name() gives the constant.
 */
package de.mirorix.objects;

/**
 * The community's lists of a user ("baskets"), by the id the API names them with.
 */
public enum BasketType {
    OWNTOURS("owntours"),
    MYCONDITIONS("myconditions"),
    MYCOMMENTS("mycomments");

    private final String id;

    BasketType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
