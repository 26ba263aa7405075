package com.bea.control.servicecontrol.internal.validation;

/**
 * Declared with no members.
 */
class BindingsClassNameReferenceClosure {}
