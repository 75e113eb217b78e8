/*
 * Holds the CRM visit list, route catalog and chosen routes in static fields, so every caller in
 * the process shares one copy. Setters store the given list references as they are, and getters
 * return those same live lists, so a change made through either side is seen by all callers.
 */
package com.peltabex.office_attendance.CRM;

import com.peltabex.office_attendance.model_classes.CatalogItem;
import com.peltabex.office_attendance.model_classes.Company;

import java.util.ArrayList;

public class CrmDataStore {
  public static ArrayList<Company> visitList = new ArrayList<>();
  public static ArrayList<CatalogItem> routeList = new ArrayList<>();
  public static ArrayList<CatalogItem> selectedRoutes = new ArrayList<>();

  public void storeLists(ArrayList<Company> visitList, ArrayList<CatalogItem> routeList) {
    CrmDataStore.visitList = visitList;
    CrmDataStore.routeList = routeList;
  }


  public static ArrayList<Company> getVisitList() {
    return visitList;
  }

  public static void setSelectedRoutes(ArrayList<CatalogItem> selectedRoutes) {
    CrmDataStore.selectedRoutes = selectedRoutes;
  }

  public static ArrayList<CatalogItem> getRouteList() {
    return routeList;
  }

  public static ArrayList<CatalogItem> getSelectedRoutes() {
    return selectedRoutes;
  }
}
