/*
 * An ordered list of form rows, with no behavior beyond ArrayList.
 */
package builders.are.we.waf.form;

import java.util.ArrayList;

public class ListFormItem extends ArrayList<FormItem> {}
