package com.peltabex.office_attendance.CRM;

import com.peltabex.office_attendance.model_classes.Customer;

import java.util.Comparator;

public class DistanceComparator implements Comparator {
  public int compareDistance(Customer s1, Customer s2) {
    // Distances are truncated to int before subtracting, so 2.9 and 2.1 compare equal.
    return (int) s1.getDistance().doubleValue() -(int)s2.getDistance().doubleValue();
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareDistance((Customer) o1, (Customer) o2);
  }
}
