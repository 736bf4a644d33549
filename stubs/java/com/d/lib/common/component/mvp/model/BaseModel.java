// Stand-in for Dsiner's common library BaseModel: the base of plain data models.
package com.d.lib.common.component.mvp.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
}
