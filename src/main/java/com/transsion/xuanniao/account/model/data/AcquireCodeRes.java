package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Answer to a code request; its success alone counts, it carries no fields that are read.
 */
public class AcquireCodeRes implements Serializable {

}
