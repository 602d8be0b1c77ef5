/*
 * Abstract base for table schemas: subclasses name their table and inherit getDropSql, which
 * prefixes that name with drop table if exists.
 */
package com.sollania.msdk.api.base.data.schema;

public abstract class TableSchema {
    public abstract String getTableName();

    public String getDropSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("drop table if exists ");
        builder.append(getTableName());
        return builder.toString();
    }
}
