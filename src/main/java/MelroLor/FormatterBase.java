package MelroLor;

/* Base of the value formatters. */
public class FormatterBase {
}
