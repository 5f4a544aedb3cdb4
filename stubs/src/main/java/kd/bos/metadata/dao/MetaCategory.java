// Stand-in for the host platform: categories of stored metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Entity
}
