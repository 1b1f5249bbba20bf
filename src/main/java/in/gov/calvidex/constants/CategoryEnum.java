/*
 * Four audience groups in fixed declaration order, so ordinal() runs from 0 to 3.
 */
package in.gov.calvidex.constants;

public enum CategoryEnum {
    STUDENTS, TEACHERS, PARENTS, EDUCATORS;
}
