/*
 * Orders Customer objects by ascending distance for list sorting; anything that is not a Customer
 * fails the cast in compare.
 */
package com.peltabex.office_attendance.CRM;

import com.peltabex.office_attendance.model_classes.Customer;

import java.util.Comparator;

public class DistanceComparator implements Comparator {
  public int compareDistance(Customer s1, Customer s2) {
    // Distances are compared as doubles, so 2.1 sorts before 2.9.
    return Double.compare(s1.getDistance().doubleValue(), s2.getDistance().doubleValue());
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareDistance((Customer) o1, (Customer) o2);
  }
}
