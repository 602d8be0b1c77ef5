/*
 * Schema for table004: an autoincrement uu01 key, a uu02 text column, twenty oo columns of integer
 * or text type listed out of numeric order, and three spare _ext text columns. The table name is
 * written both in getTableName and inside the create statement.
 */
package com.sollania.msdk.api.base.data.schema;

public class AchievementTableSchema extends TableSchema {
    //内料标记列前缀 "oo"；表名前缀"table"

    @Override
    public String getTableName() {
        // getDropSql uses this name, so it must stay equal to the literal in the create statement.
        return "table004";
    }

    public String getCreateSql() {

        StringBuilder builder = new StringBuilder();
        // _ext2 ends without a trailing comma before the closing parenthesis. A column appended
        // after it needs a comma added to _ext2's entry, or SQLite rejects the statement.
        builder.append("create table ")
                .append("table004")
                .append(" (")

                .append("uu01").append(" integer primary key autoincrement, ")

                .append("oo01").append(" integer,")
                .append("uu02").append(" text,")
                .append("oo03").append(" text,")
                .append("oo02").append(" integer,")
                .append("oo11").append(" text,")
                .append("oo09").append(" integer,")
                .append("oo04").append(" integer,")
                .append("oo05").append(" text,")
                .append("oo06").append(" text,")
                .append("oo07").append(" text,")
                .append("oo08").append(" text,")
                .append("oo10").append(" integer,")
                .append("oo12").append(" text,")
                .append("oo13").append(" text,")
                .append("oo14").append(" integer,")
                .append("oo15").append(" text,")
                .append("oo16").append(" text,")
                .append("oo17").append(" text,")
                .append("oo19").append(" integer,")
                .append("oo20").append(" integer,")
                .append("oo21").append(" integer,")

                .append("_ext").append(" text,")
                .append("_ext1").append(" text,")
                .append("_ext2").append(" text")

                .append(");");

        return builder.toString();
    }

}
