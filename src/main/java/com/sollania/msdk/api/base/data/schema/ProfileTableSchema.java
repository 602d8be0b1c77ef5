/*
 * Schema for table001, the table ProfileModel reads and writes: an autoincrement uu01 key, a uu02
 * text column, 28 tt columns and three spare _ext text columns.
 */
package com.sollania.msdk.api.base.data.schema;

public class ProfileTableSchema extends TableSchema {
    //内料标记列前缀 "tt"；表名前缀"table"

    @Override
    public String getTableName() {
        // getDropSql in TableSchema builds its statement from this name, so it has to match the
        // literal in getCreateSql.
        return "table001";
    }

    public String getCreateSql() {
        
        // ProfileModel looks up every tt column and uu02 by name, so renaming one here means
        // changing both its fromCursor and its toContentValues.
        StringBuilder builder = new StringBuilder();
        // tt1 is the only not-null column, so an insert without a name fails. tt11 and tt23 are
        // text, yet they receive booleans stored as 1 or 0. tt15 uses int, which SQLite treats as
        // integer affinity.
        builder.append("create table ")
                .append("table001")
                .append(" (")

                .append("uu01").append(" integer primary key autoincrement, ")

                .append("uu02").append(" text,")

                .append("tt1").append(" text not null,") // name
                .append("tt2").append(" text,") // landing url
                .append("tt8").append(" text,") // status
                .append("tt9").append(" text,") // tag
                .append("tt10").append(" integer,") // ad key
                .append("tt11").append(" text,") // enabled
                .append("tt4").append(" text,") // placement id
                .append("tt7").append(" integer,") // visible count
                .append("tt6").append(" integer,") // retry count
                .append("tt3").append(" integer,") // timestamp
                .append("tt5").append(" text,") // slot id

                .append("tt12").append(" text,") // provider
                .append("tt13").append(" text,") // title
                .append("tt14").append(" text,") // description
                .append("tt15").append(" int,") // category
                .append("tt16").append(" text,") // call to action
                .append("tt17").append(" text,") // rating
                .append("tt19").append(" text,") // extra data
                .append("tt20").append(" text,") // icon url
                .append("tt21").append(" text,") // image url
                .append("tt18").append(" integer,") // ad type
                .append("tt23").append(" text,") // clickable
                .append("tt29").append(" integer,") // count
                .append("tt28").append(" text,") // info
                .append("tt25").append(" text,") // meta
                .append("tt27").append(" integer,") // level
                .append("tt26").append(" integer,") // rank
                .append("tt24").append(" text,") // key

                .append("_ext").append(" text,")
                .append("_ext1").append(" text,")
                .append("_ext2").append(" text")
                
                .append(");");

        // The last column, _ext2, has no trailing comma. A column added after it needs a comma
        // before it, or the statement fails to parse.
        return builder.toString();
    }


}
