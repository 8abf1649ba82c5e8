/*
 * Product-description block whose String[] rows keep their tag in column 2. The type constant 2 is
 * reused as that index in getTagColumn and getMatchingRows, and both limits are 15.
 */
package com.garrato.af_pub.plans.scripts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductDescriptionScripts extends BasicScripts<String[]> {

    public ProductDescriptionScripts(int order, float weight) {
        super(BasicScripts.PREDEFINED_SCRIPT_NAME_PRODUCT_DESC,
                BasicScripts.PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC,
                order, weight, 15, 15);
    }

    /**
     * Filters rows by tags, falling back to activatedTags when tags is null; a null or empty
     * filter returns every row, and no rows returns null. E.g. tags [x] keep only the rows whose
     * column 2 is x.
     */
    public final String[][] getMatchingRows(String[] tags) {
        if (scripts == null || scripts.isEmpty())
            return null;

        List<String> tagsList;
        // tag[2] 字段
        if (null == tags) tags = activatedTags;
        if (tags != null && tags.length > 0) tagsList = Arrays.asList(tags);
        else tagsList = null;
        var list = new ArrayList<String[]>();
        for (var row : scripts)
            if (tagsList == null || tagsList.contains(row[PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC]))
                list.add(row);
        return list.toArray(new String[0][]);
    }

    @Override
    public final int getTagColumn() {
        return PREDEFINED_SCRIPT_TYPE_PRODUCT_DESC;
    }
}
