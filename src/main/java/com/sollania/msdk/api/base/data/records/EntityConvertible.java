/*
 * Contract for records that flatten themselves into a generic EventRecord row.
 */
package com.sollania.msdk.api.base.data.records;

import com.sollania.msdk.api.base.data.schema.model.EventRecord;

public interface EntityConvertible {
    public EventRecord toEntity();
}
