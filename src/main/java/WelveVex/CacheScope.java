/*
 * Three cache scope values: DATABASE, USER and NONE.
 */
package WelveVex;

enum CacheScope { 
   DATABASE, 
   USER, 
   NONE
}
